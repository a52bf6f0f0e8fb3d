{
 "Images": [
  {
   "base": "rose4",
   "art": "Ana Lima",
   "src": "https://example.com/photos/rose4",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "pink1",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/pink1",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
