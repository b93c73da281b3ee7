package com.yj.livestream.util.enums;

/**
 * Holds four plain constants with no fields or methods beyond those every enum has.
 */
public enum  State {
    login,
    register,
    reset_pwd,
    action_succ,
}
