/*
 * Condition that negates another condition using three-valued logic: true becomes false, false
 * becomes true and null stays null. Reset and node collection pass straight to the operand.
 */
package com.brasalor;

import java.util.Vector;

class NotExpression extends CompositeCondition {
	CompositeCondition operand;

	NotExpression(CompositeCondition operand) {
		super();
		this.operand = operand;
	}

	void reset(){
		operand.reset();
	}
	
	Vector collectNodes(int kind) {
		return operand.collectNodes(kind);
	}

	Boolean evaluate(Table fe, Record re) throws Exception {
		Boolean result;
		Boolean exp = operand.evaluate(fe, re);
		if (exp == null)
			return null;
		if (exp.booleanValue()) {
			result = Boolean.FALSE;
		} else {
			result = Boolean.TRUE;
		}
		return result;
	}
}
