/*
 * Carries an engine error message, with a generic default; toString and getMessage both return it
 * prefixed with "[SQL Engine API] ".
 */
package com.brasalor;

public class SqlEngineException extends Exception
{
	private String message;
	public SqlEngineException()
	{
		message = "SQL Engine API error";
	}

	public SqlEngineException(String message)
	{
		this.message = message;
	}

	public String toString()
	{
		return (new StringBuffer("[SQL Engine API] ").append(message)).toString();
	}
	public String getMessage()
	{
		return (new StringBuffer("[SQL Engine API] ").append(message)).toString();
	}
}
