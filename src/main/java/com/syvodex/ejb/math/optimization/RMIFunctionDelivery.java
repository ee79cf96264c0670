package com.syvodex.ejb.math.optimization;

import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Delivers a stub for communicating with a function remotely.
 */
public class RMIFunctionDelivery implements FunctionDelivery
{
  /**
   * Functions not recognised will be sent as bytes.
   */
  private byte[] classBytes = null;
  
  /**
   * The name of the function's class.
   */
  private String name = null;
  
  /**
   * This holds the RMI location of the function's stub.
   */
  private String RMILocation = null;
  
  /**
   * Creates the delivery from the RMI location of the function.
   * An exception will be thrown if the stub cannot be obtained, or if the
   * bytes of a stub class that has a class file cannot be read.
   */
  public RMIFunctionDelivery(String loc) throws FunctionDeliveryException
  {
    // Get the stub's class.
    
    Class cl = null;
    try
    {
      // Only the stub's class is kept here; getDelivery looks the stub up again.
      cl = Naming.lookup(loc).getClass();
    }
    catch(Exception e)
    {
      throw new FunctionDeliveryException(
        "Unable to load stub from " + loc);
    }

    // Load the bytes of the stub's class for later use.
    // If this fails a function delivery exception is thrown.
    
    try
    {
      name = cl.getName();
      RMILocation = loc;

      // Resource names always use '/' as separator.
      String fname = name.replace('.', '/') + ".class";
      // The system class loader is used, so a class visible only to another loader is treated like
      // one with no class file.
      InputStream iis = 
        ClassLoader.getSystemResourceAsStream(fname);
      // A dynamic proxy stub has no class file: it is looked up again as it is.
      if(iis == null)
        return;
      classBytes = iis.readAllBytes();
      
      iis.close();
    }
    catch(Exception e)
    {
      throw new FunctionDeliveryException(
        "Function delivery impossible: " + e.toString());
    }
  }

  /**
   * Looks up the objective function's stub, defining its class from the
   * delivered bytes, if there are any, when it cannot be loaded.
   */
  public Serializable getDelivery()  
    throws ClassNotFoundException, NotBoundException, MalformedURLException, 
    RemoteException
  {
    try
    {
      // See if the class can already be loaded; a stub without class bytes needs no loading.
      if(classBytes != null)
        Class.forName(name);
    }
    catch(Throwable t)
    {
      // Making this loader the thread's context loader lets RMI find the defined class when
      // unmarshalling the stub below.
      ByteClassLoader bcl = 
        new ByteClassLoader(name, classBytes, null);
      bcl.loadClass(name, true);
      Thread.currentThread().setContextClassLoader(bcl);
    }
    // Each call does a fresh registry lookup and returns a new stub.
    return (Serializable)Naming.lookup(RMILocation);
  }  
}
