/*
 * Empty activity that only inherits BaseActivity's behaviour.
 */
package me.onehome.map.ui.activity;

public class ShareActivity extends BaseActivity
{
}
