/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.galbevan.prj.lib.listener;

public interface ControllerListener
		 {

}
