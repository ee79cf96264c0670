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
    p.put("openejb.embedded.initialcontext.close", "destroy");
    ctx = new InitialContext(p);
  }

  @AfterClass
  public static void close() throws Exception
  {
    ctx.close();
  }

  protected static <T> T home(String ejbName, Class<T> type) throws Exception
  {
    return type.cast(PortableRemoteObject.narrow(ctx.lookup(ejbName + "RemoteHome"), type));
  }
}
