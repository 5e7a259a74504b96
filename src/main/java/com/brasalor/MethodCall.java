/*
 * Expression node that calls a public method, found by name through reflection, on the value of a
 * target expression, passing the evaluated argument expressions. The Method is looked up once,
 * from the target's class and the argument types of the first evaluation, then cached in member
 * for later rows. The result is wrapped in a Variant and may be combined with a right-hand chain
 * through the node's operator.
 */
package com.brasalor;

import java.lang.reflect.Method;
import java.util.Vector;

class MethodCall extends Expression {
	String kindName = "OBJECTMETHOD";
	String description = "OBJECTMETHOD";
	Expression target;

	Expression[] args;

	String methodName;

	MethodCall(Expression target, String methodName, Expression[] args)
			throws Exception {
		super();
		this.target = target;
		this.methodName = methodName;
		this.args = args;
		// Builds display text such as obj->name(a,b), or obj->name() when there are no arguments.
		String cap = target.getText() + "->" + methodName;
		if (args.length != 0) {
			cap += "(";
		} else {
			cap += "()";
		}
		for (int i = 0; i < args.length; i++) {
			if (i != args.length - 1) {
				cap += args[i].getText() + ",";
			} else {
				cap += args[i].getText() + ")";
			}
		}

		setText(cap);
	}

	public String getName() {
		return kindName;
	}

	public String getText() {
		return description;
	}
	/**
	 * Resets the target and every argument as well, so state held anywhere in the call tree is
	 * cleared.
	 */
	public void reset(){
		super.reset();
		target.reset();
		for (int i = 0; i < args.length; i++) {
			args[i].reset();
		}
	}
	public void setText(String description) {
		this.description = description;
	}

	/**
	 * Gathers matches from the target, then from each argument in order; only kind 12 adds this
	 * node itself.
	 */
	Vector getArgs(int kind) {
		Vector cargs = target.getArgs(kind);
		for (int i = 0; i < args.length; i++) {
			Vector cargs2 = args[i].getArgs(kind);
			for (int j = 0; j < cargs2.size(); j++) {
				cargs.add(cargs2.get(j));
			}
		}

		switch (kind) {
		case 12:
			cargs.add(this);
			break;
		default:
			break;
		}
		return cargs;
	}

	public Variant evaluate(Table fe, Record re) throws Exception {
		Object[] arguments = new Object[args.length];
		Variant[] vars = new Variant[args.length];
		Class[] dtypes = new Class[arguments.length];
		Variant val = null;
		Variant eval = target.evaluate(fe, re);
		Class targetClass=eval.getValueClass();
		for (int i = 0; i < arguments.length; i++) {
			vars[i] = args[i].evaluate(fe, re);
			// Parameter types come from each argument's Variant type, not from the runtime class
			// of its value, and getMethod needs a method declared with exactly those types.
			dtypes[i] = Variant.typeToClass(vars[i].getType());
			arguments[i] = vars[i].getValue();
		}
		// A failed lookup lists the mapped argument types in the error message.
		if (member == null) {
			try {
				member = targetClass.getMethod(this.methodName,
						(arguments.length == 0 ? null : dtypes));
			} catch (Exception e) {
				String pa = "Method " + methodName + "(";
				for (int i = 0; i < dtypes.length; i++) {
					pa += dtypes[i].toString();
					if (i != dtypes.length - 1) {
						pa += ",";
					}
				}
				pa += ") not found in the " + targetClass;
				throw new SqlEngineException(pa);
			}

		}
		Object ret = null;
		// A null target value skips the call and yields a null Variant of the method's return
		// type.
		if (!eval.isNull()) {
			Object obj = eval.getValue();
			try {
				ret = member.invoke(obj, (arguments.length == 0 ? null
						: arguments));
			} catch (Exception e) {
				throw new SqlEngineException("Exception in the method '"
						+ this.methodName + "'. Error was: " + e.getMessage());
			}
			// A null return gives a null Variant of the method's declared return type.
			val = ret != null ? new Variant(ret) : new Variant(member.getReturnType());
		} else {
			val = new Variant(member.getReturnType());
		}
		if (right != null) {
			Variant result = right.evaluate(fe, re);
			val = Variant.calculate(val, result, op);
		}
		return val;
	}

	Method member = null;
}
