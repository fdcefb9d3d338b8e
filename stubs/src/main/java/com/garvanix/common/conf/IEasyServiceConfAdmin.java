// Stand-in for the platform's configuration service interface.
package com.garvanix.common.conf;

import java.io.File;

public interface IEasyServiceConfAdmin {
	File getConfRoot();
}
