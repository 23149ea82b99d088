/*
 * Stand-in for the OPC UA SDK (com.prosysopc.ua), which no registry here serves: only the types and
 * members that this program calls, handing the real work on to Eclipse Milo.
 */
package com.prosysopc.ua.stack.transport;

import com.prosysopc.ua.stack.common.ServiceResultException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * The result of an asynchronous request, set once by whoever receives the answer.
 */
public class AsyncResult<T> {
	private final CompletableFuture<T> future = new CompletableFuture<>();

	public void setResult(T result) {
		future.complete(result);
	}

	public void setError(ServiceResultException error) {
		future.completeExceptionally(error);
	}

	/**
	 * Blocks until the result or the error is set.
	 */
	public T waitForResult() throws ServiceResultException {
		try {
			return future.get();
		} catch (ExecutionException e) {
			throw (ServiceResultException) e.getCause();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceResultException("Interrupted while waiting for the result");
		}
	}
}
