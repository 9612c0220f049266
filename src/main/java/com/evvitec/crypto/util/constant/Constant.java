package com.evvitec.crypto.util.constant;

import java.io.Serializable;

/**
 * Models enumerated type constant.
 */
public abstract class Constant
	implements Serializable
{
	@Override
	public boolean equals (Object t)
	{
		try
		{
			// Equality uses only _num, so the name is ignored and two subclasses with the same
			// number compare equal. A null or a non-Constant argument ends in one of the caught
			// exceptions and returns false.
			return this._num == ((Constant)t)._num;
		}
		catch (NullPointerException e)
		{
	        // do nothing return false
		}
		catch (ClassCastException e)
		{
			// do nothig return false
		}

        return false;
	}

	/**
	 * Returns associated integer.
	 *
	 * @return integral representation of constant.
	 */
	public int toInt()
	{
		return _num;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	/**
	 * Constructor.
	 *
	 * @param num
	 *            value associated with the constant.
	 * @param name
	 *            name of the constant.
	 */
	protected Constant (int num, String name)
	{
		_num    = num;
		_name   = name;
	}

	private int    _num;
	private String _name;

}
