package com.netease.mpay.oversea.common.model;

import java.io.Serializable;

/**
 * Base of the SDK's plain data models.
 */
public abstract class BaseModel implements Serializable {
}
