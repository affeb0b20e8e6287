/*
 * Abstract BaseUCFragment subclass that adds no members of its own.
 */
package com.ixriza.sdk.user.ui

abstract class BaseLoginFragment : BaseUCFragment()
