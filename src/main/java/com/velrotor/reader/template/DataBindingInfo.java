package com.velrotor.reader.template;

import androidx.databinding.BindingBuildInfo;

/**
 * Class that holds information for data binding into compiled code.
 */
@BindingBuildInfo
public class DataBindingInfo {

}
