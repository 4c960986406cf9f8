/*
 * Application entry point that, on process start, hands itself first to DebugManager and then to
 * the shared CmsgServiceLocator singleton, before that locator's first creation callback runs.
 */
package jp.elbeza.ccnmsg;

import android.app.Application;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.DebugManager;

public class CocoNextApplication extends Application {

	private CmsgServiceLocator serviceLocator;

	@Override
	public void onCreate() {
		super.onCreate();

		DebugManager.onCreate(this);

		initialize();

	}

	public void initialize() {

		serviceLocator = CmsgServiceLocator.getInstance();

		serviceLocator.setApplication(this);

		// setApplicationはonCmsgCreateApplication_1()の前に呼んでおくこと。

		serviceLocator.onCmsgCreateApplication_1();

	}

}
