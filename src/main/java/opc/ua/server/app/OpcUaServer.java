package opc.ua.server.app;

/**
 * Main class for running the OPC UA Server as an application.
 */
public class OpcUaServer
{
    /**
     * Simple main method.
     */
    public static void main(String[ ] args)
    {
	// Any exception from construction, initialize or thread start is printed here, and main then
	// returns without calling shutdown.
	try
	{
	    opc.ua.server.impl.OpcUaServer uaServer = new opc.ua.server.impl.OpcUaServer();
	    uaServer.initialize();
	    Thread serverThread = new Thread(uaServer, "OPC UA Server");
	    serverThread.start();

	    // main thread sleeps until it is interrupted
	    try
	    {
		// Only an interrupt of the main thread ends this loop and leads to the shutdown below.
		while (true)
		{
		    Thread.sleep(1000);
		}
	    }
	    catch (InterruptedException ie) {}

	    // Shutdown comes before join, so the server thread is asked to stop before main waits for
	    // it.
	    uaServer.shutdown();
	    serverThread.join();
	    System.out.println("Exiting main method.");
	}
	catch(Exception e)
	{
	    System.err.println("Start server encountered an error.");
	    e.printStackTrace();
	}
    }
}
