package org.springframework.ejb.support;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Convenient superclass for EJB Message-Driven Bean implementations with
 * built-in Spring features.
 */
@Deprecated
public abstract class AbstractMessageDrivenBean extends AbstractEnterpriseBean implements MessageDrivenBean {

	/**
	 * Uses getClass(), so log output is categorized under the concrete subclass rather than this
	 * abstract class.
	 */
	protected final Log logger = LogFactory.getLog(getClass());

	private MessageDrivenContext messageDrivenContext;

	/**
	 * Set the MessageDrivenContext for this bean.
	 */
	public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext) {
		this.messageDrivenContext = messageDrivenContext;
	}

	/**
	 * Return the standard MessageDrivenContext for this bean.
	 */
	protected final MessageDrivenContext getMessageDrivenContext() {
		return messageDrivenContext;
	}


	/**
	 * Loads the bean factory, then calls onEjbCreate().
	 */
	public void ejbCreate() {
		// The bean factory must be loaded first, so that onEjbCreate() can already look up beans
		// from it.
		loadBeanFactory();
		// Subclass setup hook; it runs after the factory is loaded, so it may depend on it.
		onEjbCreate();
	}

	/**
	 * Subclasses must implement this method.
	 */
	protected abstract void onEjbCreate();

}
