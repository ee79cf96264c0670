/*
 * Reads a serialized object with one class name mapped to a given Class object, so an object whose
 * class was defined by a separate loader can be rebuilt; other class names and proxy classes are
 * resolved as usual.
 */
package com.syvodex.ejb.math.optimization;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Deserializes the class needed by an RMI stub.
 */
class StubInputStream 
  extends ObjectInputStream
{
  String name = null;
  Class c = null;

  public StubInputStream(String name, Class c, InputStream ii) 
    throws IOException
  {
    super(ii);
    this.name = name;
    this.c = c;
  }

  /**
   * Only an exact name match returns c; every other name, including nested field types, is loaded
   * by Class.forName through this class's own loader.
   */
  protected Class resolveClass(ObjectStreamClass osc) 
    throws ClassNotFoundException
  {
    // Substitute the desired class if this name occurs.
    if(osc.getName().equals(name))
      return c;
    else
      return Class.forName(osc.getName());
  }

  protected Class resolveProxyClass(String[] interfaces)
    throws IOException, ClassNotFoundException
  {
    return super.resolveProxyClass(interfaces);
  }
}
