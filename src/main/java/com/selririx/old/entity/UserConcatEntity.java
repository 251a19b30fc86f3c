package com.selririx.old.entity;

import com.selririx.android.lapp.model.entity.UserContactEntity;

/**
 * The old package's name for a chat contact: the same bean as UserContactEntity.
 */
public class UserConcatEntity extends UserContactEntity {
}
