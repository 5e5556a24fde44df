/*
 * Caller-package filter whose accept returns false for every name, null included.
 */
package com.tencent.ysdk.shell;

/**
 * 一个特殊的不匹配任何包名的过滤策略。
 */
class NeverMatchFilter implements CallerPackageFilter {

    @Override
    public boolean accept(String callerPackageName) {
        return false;
    }
}
