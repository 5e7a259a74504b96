/*
 * Expression node that evaluates a target expression and reads a public field from the resulting
 * object, finding the field by name through reflection. The Field is looked up once, from the
 * class of the first evaluated value, and is reused on later evaluations. A null target yields a
 * null Variant typed by the field's declared type.
 */
package com.brasalor;

import java.lang.reflect.Field;
import java.util.Vector;

class FieldRef extends Expression {
    Field field = null;
	String kindName = "OBJECTFIELD";
	String description = "OBJECTFIELD";
	Expression target;
	String fieldName;

	FieldRef(Expression target, String fieldName) {
		super();
		this.target = target;
		this.fieldName = fieldName;
		setText(target.getText() + "->" + fieldName);
	}

	public String getName() {
		return kindName;
	}

	public String getText() {
		return description;
	}
	public void reset(){
		super.reset();
		target.reset();
	}
	public void setText(String description) {
		this.description = description;
	}

	/**
	 * Only the target's nodes are collected; this node and its right operand are not included.
	 */
	Vector getArgs(int kind) {
		Vector args = target.getArgs(kind);
		return args;
	}

	public Variant evaluate(Table fe, Record re) throws Exception {
		Variant val = null;
		Variant eval = target.evaluate(fe, re);
		// The lookup uses getField, so only public fields are found, including inherited ones; a
		// failure becomes an engine error carrying the reflection message.
		if (field == null) {
			Class cls = eval.getValueClass();
			try {
				field = cls.getField(fieldName);
			} catch (Exception e) {
				throw new SqlEngineException("Field '" + this.fieldName
						+ "' not found in the " + cls + ". Error was: "
						+ e.getMessage());
			}
		}
		Object f = null;
		if (!(eval.isNull())) {
			Object obj = eval.getValue();
			f = field.get(obj);
			val = new Variant(f);
		} else {
			val = new Variant(field.getType());
		}
		if (right != null) {
			Variant result = right.evaluate(fe, re);
			val = Variant.calculate(val, result, op);
		}
		return val;
	}
}
