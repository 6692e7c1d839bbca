package com.belmerix.model;

/**
 * 登录用户，由UserDate保存；退出登录时置为null
 */
public class User {
}
