/*
 * Maps identifier bytes to the class that AnyDefinedBy instantiates for them. getClazz returns the
 * mapped class, or Any.class for an unknown identifier when mapUnsupportedToAny is set, and
 * otherwise null.
 */
package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.util.HashMap;
import java.util.Map;

public class AnyDefinedByTemplate
{
	private final Map template;

	public void addMember(Class clazz, byte[] definedby)
	{
		// A later put with an equal key replaces the earlier class, as HashMap does.
		template.put(new ByteArray(definedby), clazz);
	}

	public Map getTemplate() { return template; }
	
	public Class getClazz(byte[] definedby)
	{
		Class res = (Class)template.get(new ByteArray(definedby));
		if(res == null && mapUnsupportedToAny)
			return Any.class;
		else
			return res;
	}
	
	public AnyDefinedByTemplate()
	{
		template = new HashMap();
	}
	
	private boolean mapUnsupportedToAny = false;
	public boolean setMapUnsupportedToAny() { return mapUnsupportedToAny; }
	public boolean isMapUnsupportedToAny() { return mapUnsupportedToAny; }
	public void setMapUnsupportedToAny(boolean mapUnsupportedToAny) { this.mapUnsupportedToAny = mapUnsupportedToAny;}
}
