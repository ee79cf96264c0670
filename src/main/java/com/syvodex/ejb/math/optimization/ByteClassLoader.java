package com.syvodex.ejb.math.optimization;

/**
 * Loads an EJB stub by the bytes of its stub and interface.
 */
public class ByteClassLoader extends ClassLoader 
{
  /**
   * The bytes containing the interface.
   */
  private byte[] classBytes = null;
  
  /**
   * The bytes containing the stub.
   */
  private byte[] stubBytes = null;
  
  /**
   * The interface's name.
   */
  private String name = null;
  
  /**
   * Instantiates this loader responsible for loading a specific EJB 
   * interface and stub.
   */
  public ByteClassLoader(String name, byte[] classBytes, byte[] stubBytes)
  {
    // A null parent leaves the bootstrap loader as parent, but the overridden loadClass never
    // delegates to it, so only findClass decides.
    super(null);
    this.name = name;
    this.classBytes = classBytes;
    this.stubBytes = stubBytes;
  }
  
  /**
   * Loads the class of the given name.
   * @param className the name of the interface or stub
   */
  protected Class findClass(String className) 
    throws ClassNotFoundException
  {
    // Only the named interface and its "_Stub" class are defined from bytes. Any other name goes
    // to Class.forName with this class's own loader.
    if(name.equals(className))
      return defineClass(className, classBytes, 0, classBytes.length);
    else
      if((name + "_Stub").equals(className))
        return defineClass(className, stubBytes, 0, stubBytes.length);
      else
        return Class.forName(className);
  }

  /**
   * Loads the class of the given name.
   * @param className the name of the interface or stub
   */
  public Class loadClass(String className) 
    throws ClassNotFoundException
  {
    return loadClass(className, false);
  }

  /**
   * Loads the class of the given name.
   * @param className the name of the interface or stub
   */
  protected Class loadClass(String className, boolean resolve) 
    throws ClassNotFoundException 
  {
    // Reusing a loaded class matters, because defining the same name twice in one loader throws
    // LinkageError.
    Class c = findLoadedClass(className);
 
    if (c == null) 
      c = findClass(className);

    if (resolve)
      resolveClass(c);
        
    return c;
  }
}
