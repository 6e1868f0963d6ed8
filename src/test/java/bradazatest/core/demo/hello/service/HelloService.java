/*
 * Actions of the hello service: TestApp's resolveService registers each annotated method as a Get,
 * Post, Upload or Download action at versions 1 and 200, anonymous when marked @Anonymous. Params
 * is bound from the request and feeds echo, save, upload and download. The three methods without
 * @Anonymous simply return OK, and helloCurrent reports whether the thread's current context is
 * the one passed in.
 */
package bradazatest.core.demo.hello.service;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import bradaza.core.Anonymous;
import bradaza.core.Download;
import bradaza.core.DownloadResult;
import bradaza.core.Get;
import bradaza.core.Post;
import bradaza.core.ServiceContext;
import bradaza.core.ServiceResult;
import bradaza.core.SingleResult;
import bradaza.core.Upload;
import bradaza.core.UploadHttpFile;

public class HelloService {

    public static class Params {
        private String name;
        private int count;
        /**
         * Has only a setter; the upload action reads the field directly.
         */
        private UploadHttpFile file;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public void setFile(UploadHttpFile file) { this.file = file; }
    }

    @Get
    @Anonymous
    public SingleResult<String> helloEcho(ServiceContext context, Params params) {
        // Joins name and count with a colon, so name a and count 3 give "a:3".
        return new SingleResult<>(params.getName() + ":" + params.getCount());
    }

    @Post
    @Anonymous
    public SingleResult<String> helloSave(ServiceContext context, Params params) {
        return new SingleResult<>("saved " + params.getName());
    }

    @Upload
    @Anonymous
    public SingleResult<String> helloUpload(ServiceContext context, Params params) throws Exception {
        // A temp file with the upload's extension as suffix receives the saved content, which is
        // read back as text after the name.
        File target = File.createTempFile("upload", params.file.getExtension());
        params.file.saveAs(target.getPath());
        return new SingleResult<>(params.getName() + ":" + new String(Files.readAllBytes(target.toPath())));
    }

    @Download
    @Anonymous
    public DownloadResult helloDownload(ServiceContext context, Params params) {
        // The download is named hello.txt and carries the name parameter as its content.
        return new DownloadResult("hello.txt", params.getName());
    }

    @Get
    public ServiceResult helloSecret(ServiceContext context) {
        return ServiceResult.OK;
    }

    @Get
    public ServiceResult helloOpen(ServiceContext context) {
        return ServiceResult.OK;
    }

    @Get
    public ServiceResult helloReopen(ServiceContext context) {
        return ServiceResult.OK;
    }

    /**
     * Node refers to itself through children, and Tree nests it inside a generic payload;
     * helloTree returns an empty one.
     */
    public static class Node {
        private String label;
        private List<Node> children;
        private List<String> tags;
    }

    public static class Tree<T> extends ServiceResult {
        private T data;
        private Node root;
    }

    @Get
    @Anonymous
    public Tree<List<Node>> helloTree(ServiceContext context) {
        return new Tree<>();
    }

    @Get
    @Anonymous
    public SingleResult<Boolean> helloCurrent(ServiceContext context) {
        // True only when the thread's current context is the one passed in and that context
        // belongs to the hello module.
        return new SingleResult<>(ServiceContext.getCurrent() == context && "hello".equals(context.getModuleName()));
    }
}
