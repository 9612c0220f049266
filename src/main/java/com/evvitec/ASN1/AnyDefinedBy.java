/*
 * Wraps a value whose concrete type is chosen by an object identifier. setAnyDefinedBy looks the
 * identifier up in the subclass's template, creates an instance of the mapped class and stores the
 * identifier. Decoding, encoding and tag queries then delegate to that instance, so
 * setAnyDefinedBy must run before decode, and each delegating method throws ASN1Exception while
 * value is null.
 */
package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AnyDefinedBy extends ASN1Object
{
	/**
	 * Accepts every tag other than -1; decode is overridden to pass straight to the wrapped value,
	 * which checks its own tag.
	 */
	public boolean checkTag(int tag) { return tag != -1; }

	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception { return tag != -1; }

	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception { return tag != -1; }

	public byte getTag() throws ASN1Exception
	{
		if(value == null)
			throw new ASN1Exception("Called getTag on empty AnyDefinedBy");
		return value.getTag(); 
	}

	public byte getExplicitTag(int number) throws ASN1Exception
	{
		if(value == null)
			throw new ASN1Exception("Called getExplicitTag on empty AnyDefinedBy");
		return value.getExplicitTag(number); 
	}

	public byte getImplicitTag(int number) throws ASN1Exception
	{
		if(value == null)
			throw new ASN1Exception("Called getImplicitTag on empty AnyDefinedBy");
		return value.getImplicitTag(number); 
	}

	public ASN1Object value;

	public ASN1Object getValue() { return value; }
	public ObjectIdentifier getObjId() { return objid; }
	
	private ObjectIdentifier objid;
	
	protected abstract AnyDefinedByTemplate getTemplate();

	public AnyDefinedBy()
	{}
	
	protected AnyDefinedBy(ASN1Object obj)
	{
		value = obj;
	}
	
	public void setAnyDefinedBy(ObjectIdentifier definedby) throws ASN1Exception
	{
		try
		{
			// A null class means the identifier is not in the template and the template is not set
			// to fall back to Any.
			Class clazz = getTemplate().getClazz(definedby.value);
			if(clazz == null)
				throw new ASN1Exception(getClass().getName()+" was defined by oid : "+definedby.toString()+" ("
						+ByteArray.toString(definedby.value)+") which was not in template");
			// The mapped class needs an accessible no-argument constructor; InstantiationException
			// and IllegalAccessException are turned into ASN1Exception below.
			value = (ASN1Object)clazz.newInstance();
		}
		catch (InstantiationException e) { throw new ASN1Exception("AnyDefinedBy contained invalid submember ("+e.getMessage()+")"); }
		catch (IllegalAccessException e) { throw new ASN1Exception("AnyDefinedBy contained invalid submember ("+e.getMessage()+")"); }
		// Assigned only after a successful lookup and instantiation, so on failure objid keeps its
		// previous value.
		objid = definedby;
	}

	public void setAnyDefinedBy(byte[] definedby) throws ASN1Exception
	{
		// Wraps the raw identifier bytes in an ObjectIdentifier and takes the same path.
		setAnyDefinedBy(new ObjectIdentifier(definedby));
	}

	public void decode(InputStream in) throws ASN1Exception, IOException
	{
		if (value == null)
			throw new ASN1Exception("Called decode on uninitalized AnyDefinedBy");
		value.decode(in);
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		if (value == null)
			throw new ASN1Exception("Called decodeValue on uninitalized AnyDefinedBy");
		value.decodeValue(tag, enc);
	}

	public void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception
	{
		if (value == null)
			throw new ASN1Exception("Called decodeValue on uninitalized AnyDefinedBy");
		value.decodeValueIndefiniteLength(tag, in);
	}

	/**
	 * Writes the wrapped value's own tag, length and value, and adds no wrapper of its own.
	 */
	public void encode(OutputStream out) throws ASN1Exception, IOException
	{
		if (value == null)
			throw new ASN1Exception("Attempted to encode empty AnyDefinedBy");
		value.encode(out);
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
		if (value == null)
			throw new ASN1Exception("Attempted to encode empty AnyDefinedBy");
		value.encodeValue(out);
	}

	public String toString()
	{
		return (value == null ? "--empty--" : value.toString());
	}
}
