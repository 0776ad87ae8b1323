/*
 * One grid cell: a letter label and the password copied on tap.
 */
package com.example.easypasscard

data class Entry(
    val letter: String,
    val password: String
)
