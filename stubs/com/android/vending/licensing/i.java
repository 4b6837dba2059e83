// Stand-in for the licence library's callback interface: a() allowed, b() refused,
// c() licence key out of date, a(v) application error.
package com.android.vending.licensing;

public interface i {
    void a();

    void b();

    void c();

    void a(v errorCode);
}
