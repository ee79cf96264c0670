/*
 * Checks that ejbCreate on an AbstractMessageDrivenBean gets its bean factory through the
 * BeanFactoryLocator before calling the onEjbCreate hook. The Listener subclass records
 * getBeanFactory() inside the hook. The test supplies a locator whose reference returns one
 * prepared factory, then asserts that the hook saw that same instance.
 */
package org.springframework.ejb.support;

import static org.junit.Assert.assertSame;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.Test;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class AbstractMessageDrivenBeanTest
{
  static class Listener extends AbstractMessageDrivenBean implements MessageListener
  {
    /**
     * Set only inside onEjbCreate, so it stays null if the hook runs before the factory is loaded.
     */
    BeanFactory seenOnCreate;

    protected void onEjbCreate()
    {
      seenOnCreate = getBeanFactory();
    }

    public void onMessage(Message message)
    {
    }
  }

  @Test
  public void ejbCreateLoadsTheBeanFactoryBeforeOnEjbCreate()
  {
    final DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
    Listener bean = new Listener();
    // The locator must be set before ejbCreate. It ignores the key and always hands back the same
    // factory, and release does nothing.
    bean.setBeanFactoryLocator(new BeanFactoryLocator()
    {
      public BeanFactoryReference useBeanFactory(String key)
      {
        return new BeanFactoryReference()
        {
          public BeanFactory getFactory()
          {
            return factory;
          }

          public void release()
          {
          }
        };
      }
    });
    bean.ejbCreate();
    assertSame(factory, bean.seenOnCreate);
  }
}
