package com.syvodex.ejb.math.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvodex.ejb.math.optimization.unidimensional.UniDimensionalSolverTest.Cubic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class LocalFunctionDeliveryTest
{
  /** A Cubic that cannot be read back. */
  public static class Unreadable extends Cubic
  {
    private void readObject(ObjectInputStream in) throws IOException
    {
      throw new InvalidObjectException("unreadable");
    }
  }

  @Test
  public void aClassFromAJarIsDeliveredWhole() throws Exception
  {
    // Jama's Matrix is Serializable and comes from a jar, whose stream's available() is not its length
    LocalFunctionDelivery delivery = new LocalFunctionDelivery(new Jama.Matrix(1, 1));
    Class<?> c = new ByteClassLoader("Jama.Matrix", delivery.classBytes, null).loadClass("Jama.Matrix");
    assertEquals("Jama.Matrix", c.getName());
    assertNotSame(Jama.Matrix.class, c);
  }

  @Test
  public void aFunctionThatCannotBeReadFailsTheDelivery() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try(ObjectOutputStream out = new ObjectOutputStream(bytes))
    {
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
