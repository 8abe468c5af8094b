/**
 * Treats method parameters in this package as non-null unless marked Nullable.
 */
@ParametersAreNonnullByDefault
package com._1c.dmf.sqlframework.engine;

import com.e1c.annotations.ParametersAreNonnullByDefault;
