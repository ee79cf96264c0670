/*
 * Checks how LocalFunctionDelivery carries a function. The class bytes it captures from a function
 * instance must let a separate ByteClassLoader define that class, even when the class file is read
 * from a stream that reports no bytes available. A function whose own deserialisation fails must
 * also make reading back the whole delivery fail.
 */
package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;

public class LocalFunctionDeliveryTest
{
  /** A Cubic that cannot be read back. */
  public static class Unreadable extends Cubic
  {
    /**
     * Serialisation calls this private readObject only when an instance is read back, so writing
     * succeeds and reading throws.
     */
    private void readObject(ObjectInputStream in) throws IOException
    {
      throw new InvalidObjectException("unreadable");
    }
  }

  /** Loads Cubic itself and serves class files as streams that, like many, report nothing available. */
  private static class StreamingLoader extends ClassLoader
  {
    StreamingLoader()
    {
      super(LocalFunctionDeliveryTest.class.getClassLoader());
    }

    /**
     * The wrapper overrides only read(), so available() keeps InputStream's default of 0; code
     * that sized its read by available() would get nothing.
     */
    public InputStream getResourceAsStream(String name)
    {
      InputStream in = getParent().getResourceAsStream(name);
      return in == null ? null : new InputStream()
      {
        public int read() throws IOException
        {
          return in.read();
        }
      };
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
      // Only Cubic is defined here from its class file; every other name, its supertypes included,
      // comes from the parent, so the loaded Cubic is a distinct class with the same name.
      if(!name.equals(Cubic.class.getName()))
        return super.loadClass(name, resolve);
      try(InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
      {
        byte[] bytes = in.readAllBytes();
        return defineClass(name, bytes, 0, bytes.length);
      }
      catch(IOException e)
      {
        throw new ClassNotFoundException(name, e);
      }
    }
  }

  @Test
  public void aClassReadFromAStreamIsDeliveredWhole() throws Exception
  {
    String name = Cubic.class.getName();
    Serializable cubic = (Serializable) new StreamingLoader().loadClass(name).getDeclaredConstructor().newInstance();
    LocalFunctionDelivery delivery = new LocalFunctionDelivery(cubic);
    // Defining the class from delivery.classBytes works only if those bytes form a complete class
    // file; assertNotSame shows the result is not the test's own Cubic.
    Class<?> c = new ByteClassLoader(name, delivery.classBytes, null).loadClass(name);
    assertEquals(name, c.getName());
    assertNotSame(Cubic.class, c);
  }

  @Test
  public void aFunctionThatCannotBeReadFailsTheDelivery() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try(ObjectOutputStream out = new ObjectOutputStream(bytes))
    {
      // Writing the delivery succeeds; the failure is expected only from readObject below, as an
      // IOException carrying the function's message.
      out.writeObject(new LocalFunctionDelivery(new Unreadable()));
    }
    try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
    {
      in.readObject();
      fail("delivered a function that was never read");
    }
    catch(IOException e)
    {
      assertTrue(e.toString().contains("unreadable"));
    }
  }
}
