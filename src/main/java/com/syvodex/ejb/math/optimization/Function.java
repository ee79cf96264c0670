package com.syvodex.ejb.math.optimization;

import java.io.Serializable;

/**
 * An interface that represents a function. This can be used to obtain
 * Function objects from remote locations.
 */
public interface Function 
  extends Serializable, java.rmi.Remote 
{
}
