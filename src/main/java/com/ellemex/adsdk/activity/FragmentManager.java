package com.ellemex.adsdk.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentManager {
	
	private android.support.v4.app.FragmentManager manager;
	private FragmentTransaction transaction;
	
	public FragmentManager(FragmentActivity fa_activity)
	{
		manager =  fa_activity.getSupportFragmentManager();
	}
	
	public void setFragment(int viewById, Fragment fragment_temp)
	{
		transaction = manager.beginTransaction();
		transaction.add(viewById, fragment_temp );
		transaction.commit();
	}
	public void replaceFragment(int ContainerViewId, Fragment fragment_temp)
	{
		transaction = manager.beginTransaction();
       transaction.replace(ContainerViewId, fragment_temp);
		transaction.commit();
	}
	
	public FragmentTransaction beginTransaction()
	{
		return manager.beginTransaction();
	}
	



}
