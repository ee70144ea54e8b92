/*
 * Creates fresh StringBuilder objects for a commons-pool pool and empties each one when it is
 * passivated.
 */
package org.apache.log;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class StringBuilderFactory extends BasePoolableObjectFactory<StringBuilder> {

	@Override
	public StringBuilder makeObject() throws Exception {
		return new StringBuilder();
	}

	@Override
	public void passivateObject(StringBuilder obj) throws Exception {
		// Only the length is reset, so the builder keeps its capacity for reuse.
		obj.setLength(0);
	}

}
