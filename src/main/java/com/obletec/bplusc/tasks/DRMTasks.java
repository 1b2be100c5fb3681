package com.obletec.bplusc.tasks;

public class DRMTasks {
}
