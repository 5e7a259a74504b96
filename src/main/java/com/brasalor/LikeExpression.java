/*
 * Condition that tests a string value against a LIKE pattern without regard to case, with % and _
 * as wildcards. It returns the match, or its negation when expectMatch is false. A null operand
 * gives a null result.
 */
package com.brasalor;

import java.util.Vector;

class LikeExpression extends CompositeCondition {
	private Expression operand = null;

	private String pattern = null;

	private boolean expectMatch = false;

	LikeExpression(Expression operand, String pattern, boolean expectMatch) {
		super();
		this.operand = operand;
		// The pattern is upper-cased once here and the value is upper-cased at each evaluation, so
		// both are compared in one case.
		this.pattern = pattern.toUpperCase();
		this.expectMatch = expectMatch;
	}
	void reset(){
		
	}
	Vector collectNodes(int kind) {
		return operand.getArgs(kind);
	}

	Boolean evaluate(Table fe, Record re) throws Exception {
		Variant eval = operand.evaluate(fe, re);
		if (eval.isNull())
			return null;
		// Only text is accepted: Variant type 0, or memo text; any other type is an error.
		if (eval.getType() != Column.TYPE_STRING && !(eval.getValue() instanceof velvinex.database.value.StringValue))
			throw new SqlEngineException(
					"The Like clause can be applied only for the string values");
		boolean matches = velvinex.utils.PatternMatcher.matches(eval.getString().toUpperCase(), this.pattern, '%', '_');
		return (this.expectMatch ? matches : !matches);
	}
}
