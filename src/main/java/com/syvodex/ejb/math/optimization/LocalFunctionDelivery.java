package com.syvodex.ejb.math.optimization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Delivers a Serializable objective function locally, together with the
 * bytes of its class and stub.
 */
public class LocalFunctionDelivery 
	implements FunctionDelivery
{
  /**
   * The Serializable objective function.
   */
  private transient Serializable function = null;
  
  /**
   * Functions not recognised will be sent as bytes.
   */
  byte[] classBytes = null;
  
  /**
   * This holds the stub for Functions not recognised, if it exists.
   */
  byte[] stubBytes = null;
  
  /**
   * This holds the serialized object data of the function.
   */
  byte[] objBytes = null;

  /**
   * The name of the function's class.
   */
  String name = null;
  
  /**
   * Creates the delivery by associating the Serializable objective function.
   * An exception will be thrown if it is impossible to serialize the 
   * function.
   */
  public LocalFunctionDelivery(Serializable function) 
    throws FunctionDeliveryException
  {
    // The field is transient, so default serialization skips it; writeObject carries it in
    // objBytes instead.
    this.function = function;

    // Serialize it here. If this fails then nothing can be done.
  	try
  	{
  		// This trial serialization makes an unserializable function fail here, at construction,
  		// instead of at delivery.
  		ByteArrayOutputStream boos = new ByteArrayOutputStream();
  		ObjectOutputStream ooos = new ObjectOutputStream(boos);
  		
  		ooos.writeObject(function);
  		ooos.flush();
  		
  		boos.toByteArray();

  		ooos.close();
  	}
  	catch(Exception e)
  	{
  		throw new FunctionDeliveryException(
  			"Invalid function for delivery. Nested exception is " + e.toString());
  	}
  	
    // Find the bytes of the class and its stub for later use.
    // If this fails a function delivery exception is thrown.
  	
  	try
  	{
  		name = function.getClass().getName();
  		String fname = name.replace('.', '/');
  		
  		// Load the interface's bytes.
  		
  		fname = fname + ".class";
  		InputStream iis = 
  			function.getClass().getClassLoader().getResourceAsStream(fname);
  		// When no class file is found, classBytes stays null.
  		if(iis != null)
  		{
  			classBytes = iis.readAllBytes();
  			iis.close();
  		}
  		else
  			System.out.println("Couldn't determine resource for " + fname);
      
      // Load the stub's bytes.
      
      String fname2 = (name + "_Stub").replace('.', '/');
      String fname3 = fname2 + ".class";
      InputStream iis3 = 
        function.getClass().getClassLoader().getResourceAsStream(fname3);
      // A missing stub is accepted: stubBytes stays null and readObject then skips the stub check.
      if(iis3 != null)
      {
        stubBytes = iis3.readAllBytes();
  			iis3.close();
      }
  	}
  	catch(Exception e)
  	{
  		throw new FunctionDeliveryException(
  			"Couldn't prepare for delivery. Neste exception is " + e.toString());
  	}
  }

  /**
   * Prepares for delivery by reserializing the function.
   */
  private void writeObject(ObjectOutputStream oos)
    throws IOException
  {
    // Serialize the function into objBytes.
    try 
    {
  		ByteArrayOutputStream boos = new ByteArrayOutputStream();
  		ObjectOutputStream ooos = new ObjectOutputStream(boos);
  		
  		ooos.writeObject(function);
      ooos.flush();
      
  		// objBytes must be set before defaultWriteObject, which writes it along with the other
  		// non-transient fields.
  		objBytes = boos.toByteArray();

      ooos.close();
        }
      catch (Exception ex) 
    {
      ex.printStackTrace();
    }
  	
  	// Write this object.
    oos.defaultWriteObject();
  }

  /**
   * Reconstructs the Serializable after the delivery that holds the
   * objective function.
   */
  private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException 
  {
    // Restore this object.
    ois.defaultReadObject();

    // Load the proper class.
  	Class cl = null;
    // Throwable is caught because a missing class may surface as NoClassDefFoundError as well as
    // ClassNotFoundException. Either failure defines both classes from bytes in one
    // ByteClassLoader, so the stub links to that same interface.
    try
  	{
      // See if the classes can already be loaded.
      cl = Class.forName(name);
      if(stubBytes != null)
        Class.forName(name + "_Stub");
  	}
  	catch(Throwable t)
  	{
      // Otherwise define them from the delivered bytes.
    	ByteClassLoader bcl = 
        new ByteClassLoader(name, classBytes, stubBytes);
    	cl = bcl.loadClass(name, true);
  	}
    
    // Deserialize the function.
    try
    {
    	// The stream maps the function's class name to cl. Default resolution would not see a
    	// class defined only by the ByteClassLoader.
    	StubInputStream ois2 = new StubInputStream(name, cl, 
    		new ByteArrayInputStream(objBytes, 0, objBytes.length));
    	function = (Serializable)ois2.readObject();
      ois2.close();
    }
    catch(Exception e)
    {
    	throw new IOException("Couldn't deserialize the function. Nested exception is " + e.toString(), e);
    }
  }

  /**
   * Returns the objective function.
   */
  public Serializable getDelivery() throws IOException, ClassNotFoundException
  { 
    return function;
  }  
}
