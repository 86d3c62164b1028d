package com.zennelio.decoration.model;

/**
 * Reply of the login, profile-update and password-change requests: the envelope only, with the
 * user id (or the error text) in data.
 */
public class UserInfoModel extends BaseModel {

}
