/*
 * Holds one app-status entry as read from an item element: a device id, an app, the last server
 * and client values and a state, all kept as the raw text the parser supplies.
 */
package com.belvinia.labi.sdk.transaction.authentication;

public final class AppStatusItem {
  /**
   * Each field stays null until its setter is called; values are neither checked nor converted.
   */
  private String imei;
  private String app;
  private String lastSvr;
  private String lastCli;
  private String state;

  public final void setImei(String imei)
  {
    this.imei = imei;
  }

  public final String getImei()
  {
        return imei;
    }

  public final void setApp(String app)
  {
    this.app = app;
  }
  public final String getApp()
  {
        return app;
    }


  public final void setLastSvr(String svr)
  {
    this.lastSvr = svr;
  }

  public final String getLastSvr()
  {
        return lastSvr;
    }

  public final void setLastCli(String cli)
  {
    this.lastCli = cli;
  }

  public final String getLastCli()
  {
        return lastCli;
    }

  public final void setState(String state) {
    this.state = state;
  }

  public final String getState()
  {
        return state;
    }
}
