package com.huawei.android.hwpay.service;

import android.os.Bundle;

interface IRemoteServiceCallback {
    void startActivity(String packageName, String className, int intentFlag, in Bundle bundle);
}
