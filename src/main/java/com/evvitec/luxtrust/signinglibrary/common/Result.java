/*
 * Holds an operation's outcome as a result code and an optional error description. The
 * package-private no-argument constructor leaves both fields null, so subclasses assign the
 * protected fields directly.
 */
package com.evvitec.luxtrust.signinglibrary.common;

public class Result
{
	protected ResultCodes resultCode;
	protected String errorDescription;

	Result() {

	}
	
	public Result(ResultCodes resultCode) {
		this(resultCode, "");
	}

	public Result(ResultCodes resultCode, String errorDescription) {
		this.resultCode = resultCode;
		this.errorDescription = errorDescription;
	}

	@Override
	public String toString() {
		// A null code and a null or zero-length description both print as "<empty>", so the two
		// cases cannot be told apart in the output.
		String output = "\nResult code: ";
		output = output + ((this.getResultCode() != null) ? this.getResultCode() : "<empty>");

		output += "\nError description: ";
		output = output + (((this.getErrorDescription() != null) && (this.getErrorDescription().length() > 0)) ? this.getErrorDescription() : "<empty>");

		return output;
	}

	public ResultCodes getResultCode() {
		return resultCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
