// Stand-in for the platform's log service interface.
package com.garvanix.common.log;

public interface ILog {
	void info(String message);
}
