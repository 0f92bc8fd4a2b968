package com.brivedor.meal.ui;

public interface MsgRefreshListener {

    public void refreshMsg();
}
