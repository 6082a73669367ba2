/*
 * Top-level reply that ask parses with Gson: header, command data and simpleViewData. The
 * constructor supplies non-null defaults for fields the JSON omits.
 */
package com.jieli.smartbox.yiyu.struct;

public class ServiceResponse {

    private ResponseHead responseHead = null;
    private CommandData commandData = null;
    /**
     * Typed as Object, so Gson parses a JSON object here into a map. ask relies on that map's
     * {key=value} toString form to cut out the spoken text.
     */
    private Object simpleViewData ;


    public ServiceResponse() {
        responseHead = new ResponseHead();
        commandData = new CommandData();
        simpleViewData = new Object();
    }

    public ResponseHead getResponseHead() {
        return responseHead;
    }
    public void setResponseHead(ResponseHead responseHead) {
        this.responseHead = responseHead;
    }

    public CommandData getCommandData() {
        return commandData;
    }
    public void setCommandData(CommandData commandData) {
        this.commandData = commandData;
    }

    /**
     * Returns the raw parsed value; callers convert it themselves.
     */
    public Object getSimpleViewData(){
        return simpleViewData;
    }

    public void setSimpleViewData(Object result ){
        this.simpleViewData = result;
    }

    @Override
    public String toString() {
        return "ServiceResponse{" +
                "responseHead=" + responseHead +
                ", commandData=" + commandData +
                ", linkResources=" + simpleViewData +
                '}';
    }
}
