/*
 * Holds a realm name, username and password as strings that start empty. clear empties them again,
 * copy takes all three from another instance through its getters, and getClone runs copy on a
 * fresh instance to give a separate holder with the same values.
 */
package com.syrerio.xtela.crawler.common.models;

import java.io.Serializable;

public class AuthRealm implements Serializable
{
	String realmName;
	String username;
	String password;
	
	public AuthRealm()
	{
		realmName = "";
		username = "";
		password = "";
	}
	
	public void clear()
	{
		realmName = "";
		username = "";
		password = "";
	}
	
	/**
	 * A null realm throws NullPointerException at the first getter call.
	 */
	public void copy(AuthRealm realm)
	{
		setRealmName(realm.getRealmName());
		setUsername(realm.getUsername());
		setPassword(realm.getPassword());
	}
	
	public AuthRealm getClone()
	{
		AuthRealm realm = new AuthRealm();
		realm.copy(this);
		return realm;
	}
	
	public String getPassword()
	{
		return password;
	}

	public String getRealmName()
	{
		return realmName;
	}

	public String getUsername()
	{
		return username;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setRealmName(String realmName)
	{
		this.realmName = realmName;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

}
