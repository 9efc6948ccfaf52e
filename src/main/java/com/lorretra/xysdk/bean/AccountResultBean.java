package com.lorretra.xysdk.bean;

/**
 * The answer to getAccountInfo; its values go straight to SdkConfig and AccountHelper.
 */
public class AccountResultBean {
}
