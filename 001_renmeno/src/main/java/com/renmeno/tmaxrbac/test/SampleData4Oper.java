package com.renmeno.tmaxrbac.test;

public class SampleData4Oper {
}
