package com.obbefen.iot.access;

import androidx.core.content.FileProvider;

/**
 * 文件提供者
 */
public class IOTFileProvider extends FileProvider {
}
