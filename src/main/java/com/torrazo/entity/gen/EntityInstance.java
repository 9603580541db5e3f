/*
 * Holds one queued request to elaborate an entity: its name, version numbers and generics.
 * Equality compares the name, the version numbers element by element, and each generic by key and
 * value. The hash uses only the name, which keeps it consistent with equals. getVersion exposes
 * the numbers as an IVersion whose other fields are null.
 */
package com.torrazo.entity.gen;

import com.torrazo.librarianinterfaces.IVersion;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class EntityInstance
{

	final String entityName;
	private int[] verNums;
	final Map<String,String> generics;
	
	public EntityInstance(String entityName, IVersion version, Map<String,String> generics)
	{
		this.entityName = entityName;
		this.verNums = null;
		// A null version or null numbers become an empty array, so equals and toString never need
		// a null check.
		if(version!=null)
			verNums = version.getNumbers();
		if(verNums==null)
			verNums = new int[0];
		
		// A null map becomes an empty map; any other map is wrapped in an unmodifiable view.
		if (generics == null)
			generics = Collections.emptyMap();
		else
			generics = Collections.unmodifiableMap(generics);
		
		this.generics = generics;
	}
	

	IVersion getVersion()
	{
		return new Version();
	}
	
	public int hashCode()
	{
		return entityName.hashCode();
	}
	
	public boolean equals(Object o)
	{
		if(o==null || !o.getClass().equals(getClass()))
			return false;
		EntityInstance other = (EntityInstance)o;
		if(!entityName.equals(other.entityName))
			return false;
		if(verNums.length!=other.verNums.length)
			return false;
		for(int i=0;i<verNums.length;i++)
		{
			if(verNums[i]!=other.verNums[i])
				return false;
		}
		if(generics.size()!=other.generics.size())
			return false;
		for(String generic:generics.keySet())
		{
			// This null check also catches keys present here but missing from the other map.
			if(other.generics.get(generic)==null)
				return false;
			if(!generics.get(generic).equals(other.generics.get(generic)))
				return false;
		}
		return true;
	}

	/**
	 * Returns the enclosing instance's verNums array itself; date and string forms are always
	 * null.
	 */
	private class Version implements IVersion
	{

		public Date getDate()
		{
			return null;
		}

		public String getLongString()
		{
			return null;
		}

		public int[] getNumbers()
		{
			return verNums;
		}

		public String getShortString()
		{
			return null;
		}

	}
	/**
	 * For example, name "fifo", numbers [1, 2] and generics {B=2, A=1} give "fifo 1.2 {A=1 B=2}",
	 * with keys sorted. Without version or generics, the result ends in a trailing space, as in
	 * "fifo ".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(entityName).append(' ');
		if(verNums!=null && verNums.length>0)
		{
			for(int i=0;i<verNums.length;i++)
			{
				sb.append(verNums[i]).append('.');
			}
			sb.setLength(sb.length()-1);
			sb.append(' ');
		}
		if(!generics.isEmpty())
		{
			sb.append('{');
			Set<String> genericNames = new TreeSet<String>(generics.keySet());
			for(String key:genericNames)
			{
				sb.append(key).append('=').append(generics.get(key)).append(' ');
			}
			sb.setLength(sb.length()-1);
			sb.append('}');
		}		
		return sb.toString();
	}

}
