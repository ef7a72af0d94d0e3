/*
 * Thin wrapper over the support-library FragmentManager of one FragmentActivity. setFragment adds
 * a fragment to a container and replaceFragment replaces one, each in its own committed
 * transaction.
 */
package com.ellemex.adsdk.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentManager {
	
	private android.support.v4.app.FragmentManager manager;
	/**
	 * Holds only the last transaction started by the two methods; beginTransaction returns a new
	 * one without touching it.
	 */
	private FragmentTransaction transaction;
	
	public FragmentManager(FragmentActivity fa_activity)
	{
		manager =  fa_activity.getSupportFragmentManager();
	}
	
	public void setFragment(int containerViewId, Fragment fragment)
	{
		transaction = manager.beginTransaction();
		transaction.add(containerViewId, fragment );
		transaction.commit();
	}
	public void replaceFragment(int containerViewId, Fragment fragment)
	{
		transaction = manager.beginTransaction();
       transaction.replace(containerViewId, fragment);
		transaction.commit();
	}
	
	public FragmentTransaction beginTransaction()
	{
		return manager.beginTransaction();
	}
	



}
