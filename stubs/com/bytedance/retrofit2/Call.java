/*
 * Stand-in for the Retrofit fork's call: nothing is sent until execute, which sends on the
 * calling thread.
 */
package com.bytedance.retrofit2;

public interface Call<T> {

    SsResponse<T> execute() throws Exception;
}
