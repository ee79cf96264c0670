/*
 * Exports functions on a Java RMI registry at a free local port and hands beans an
 * RMIFunctionDelivery naming them as "//localhost:port/name". The solver and the sensitivity
 * analysis then evaluate the function through that name. The registry lives for the whole class;
 * each test binds its own objects and unexports them in finally, so a failed assertion leaves
 * nothing exported.
 */
package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvodex.ejb.math.optimization.multidimensional.MultiDimensionalSolverTest.Bowl;
import com.syvodex.ejb.math.optimization.sensitivityanalysis.SensitivityAnalysisHome;
import com.syvodex.ejb.math.optimization.sensitivityanalysis.SensitivityAnalysisTest.Product;
import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RMIFunctionDeliveryTest extends ContainerTest
{
  private static int port;
  private static Registry registry;

  @BeforeClass
  public static void startRegistry() throws Exception
  {
    // Binding to port 0 lets the system pick a free port; the socket is closed before the registry
    // is created on that number.
    try(ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    registry = LocateRegistry.createRegistry(port);
  }

  @AfterClass
  public static void stopRegistry() throws Exception
  {
    // The forced unexport stops the registry created in startRegistry, so it does not outlive the
    // test class.
    UnicastRemoteObject.unexportObject(registry, true);
  }

  @Test
  public void easySolverSolvesFunctionsExportedOnARegistry() throws Exception
  {
    Cubic cubic = new Cubic();
    Bowl bowl = new Bowl(1);
    // Exporting on port 0 uses an anonymous port and returns the stub the registry then holds.
    registry.rebind("cubic", UnicastRemoteObject.exportObject(cubic, 0));
    registry.rebind("bowl", UnicastRemoteObject.exportObject(bowl, 0));
    try
    {
      EasySolver solver = home("EasySolver", EasySolverHome.class).create();
      solver.setExtremumType(ExtremumTypes.MINIMUM);
      // One bean is reused: a new delivery switches it from a one-dimensional function to a
      // two-dimensional one, each read with its matching getter.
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
    }
  }

  @Test
  public void sensitivityAnalysisOfAFunctionExportedOnARegistry() throws Exception
  {
    Product product = new Product();
    // rebind replaces any earlier binding of the name, so binding never fails on an existing
    // entry.
    registry.rebind("product", UnicastRemoteObject.exportObject(product, 0));
    try
    {
      // (3 + 100%, 4 - 50%, 10 + 10%) = (6, 2, 11)
      assertEquals(23, home("SensitivityAnalysis", SensitivityAnalysisHome.class).create().scenarioAnalysis(
        new RMIFunctionDelivery("//localhost:" + port + "/product"), new double[] {100, -50, 10},
        new double[] {3, 4, 10}), 1e-9);
    }
    finally
    {
      UnicastRemoteObject.unexportObject(product, true);
    }
  }
}
