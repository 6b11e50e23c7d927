package com.valtetor.flow.listener;

/**
 * 下载模块的标记接口（DownloadTask、CallBackFuc实现）
 */
public interface ContentValue {
}
