/*
 * Action provider that gives a toolbar item a sort submenu instead of a custom view. Because
 * `hasSubMenu` returns true, the framework calls `onPrepareSubMenu` each time the submenu opens.
 */
package com.lantetec.gameorganizer.view;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.lantetec.gameorganizer.R;

public class AppSortActionProvider extends ActionProvider {

	private Context ctx;

	public AppSortActionProvider(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	@Override
	public View onCreateActionView(MenuItem forItem) {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		super.onPrepareSubMenu(subMenu);
		// Inflates the sort items only into an empty submenu, so opening it repeatedly does not
		// add duplicate entries.
		if(!subMenu.hasVisibleItems()){
			MenuInflater inflater = new MenuInflater(ctx);
			inflater.inflate(R.menu.sort_menu, subMenu);
		}
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

}
