package com.xd.intl.common.base;

import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

@Metadata(
   mv = {1, 7, 1},
   k = 1,
   xi = 48,
   d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0010\u000e\n\u0000\bæ\u0080\u0001\u0018\u00002\u00020\u0001J\u0012\u0010\u0002\u001a\u00020\u00032\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005H&¨\u0006\u0006"},
   d2 = {"Lcom/xd/intl/common/base/ICommonJSInterface;", "", "methodInvoke", "", "jsonStr", "", "common_release"}
)
public interface ICommonJSInterface {
   void methodInvoke(@Nullable String jsonStr);
}
