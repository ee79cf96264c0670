package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolverTest.Bowl;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class RMIFunctionDeliveryTest extends ContainerTest
{
  @Test
  public void easySolverSolvesFunctionsExportedOnARegistry() throws Exception
  {
    int port;
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    Registry registry = LocateRegistry.createRegistry(port);
    Cubic cubic = new Cubic();
    Bowl bowl = new Bowl(1);
    registry.rebind("cubic", UnicastRemoteObject.exportObject(cubic, 0));
    registry.rebind("bowl", UnicastRemoteObject.exportObject(bowl, 0));
    try
    {
      EasySolver solver = home("EasySolver", EasySolverHome.class).create();
      solver.setExtremumType(ExtremumTypes.MINIMUM);
      solver.setFunction(new RMIFunctionDelivery("//localhost:" + port + "/cubic"));
      solver.solve();
      assertEquals(1, solver.getUniDimensionalSolution(), 1e-4);
      solver.setFunction(new RMIFunctionDelivery("//localhost:" + port + "/bowl"));
      solver.solve();
      assertArrayEquals(new double[] {1, -2}, solver.getMultiDimensionalSolution(), 1e-3);
      solver.remove();
    }
    finally
    {
      UnicastRemoteObject.unexportObject(cubic, true);
      UnicastRemoteObject.unexportObject(bowl, true);
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
