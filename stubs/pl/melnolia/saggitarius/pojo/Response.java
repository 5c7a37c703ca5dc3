// Stand-in for the Saggitarius ad SDK (not served): the ad server's answer to a request.
package pl.melnolia.saggitarius.pojo;

public class Response {
}
