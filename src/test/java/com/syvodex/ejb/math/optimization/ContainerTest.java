package com.syvodex.ejb.math.optimization;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Boots the embedded container on the built module once for a test class, and closes it after.
 */
public abstract class ContainerTest
{
  protected static InitialContext ctx;

  @BeforeClass
  public static void boot() throws Exception
  {
    Properties p = new Properties();
    p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
    // With this setting, closing the context also destroys the embedded container, so each test
    // class starts a fresh one.
    p.put("openejb.embedded.initialcontext.close", "destroy");
    ctx = new InitialContext(p);
  }

  @AfterClass
  public static void close() throws Exception
  {
    ctx.close();
  }

  /** An exception and its causes, as one string. */
  protected static String chain(Throwable e)
  {
    String chain = "";
    // Walks the whole cause chain, so a message wrapped in remote exceptions can still be found.
    for(Throwable t = e; t != null; t = t.getCause())
      chain += t;
    return chain;
  }

  protected static <T> T home(String ejbName, Class<T> type) throws Exception
  {
    // Beans are bound under their name plus "RemoteHome"; the stub is narrowed before the cast.
    return type.cast(PortableRemoteObject.narrow(ctx.lookup(ejbName + "RemoteHome"), type));
  }
}
